/*
 * Adapts a plain String callback to the suspending function type.
 */
package signincode

private class SuspendConversion10Reference(
  private val function: (String) -> Unit,
) : suspend (String) -> Unit {
  override suspend fun invoke(value: String) {
    function(value)
  }
}
