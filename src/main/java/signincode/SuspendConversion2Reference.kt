/*
 * Wraps a plain String callback as a suspending function.
 */
package signincode

private class SuspendConversion2Reference(
  private val function: (String) -> Unit,
) : suspend (String) -> Unit {
  override suspend fun invoke(value: String) {
    function(value)
  }
}
