/*
 * Lets a plain callback be called where a suspend function is expected.
 */
package brireno

internal class RunActionLambda(private val action: () -> Unit) {
  /**
   * The action runs directly, with no suspension before or after it.
   */
  suspend operator fun invoke() = action()
}
