/*
 * Lets a plain String callback stand where a suspending one is needed.
 */
package signincode

private class SuspendConversion4Reference(
  private val function: (String) -> Unit,
) : suspend (String) -> Unit {
  override suspend fun invoke(value: String) {
    function(value)
  }
}
