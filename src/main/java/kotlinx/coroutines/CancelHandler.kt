package kotlinx.coroutines

internal sealed interface CancelHandler : NotCompleted {
    abstract operator fun invoke(cause: Throwable?)

    internal class UserSupplied(private val handler: (cause: Throwable?) -> Unit) : CancelHandler {
        // Wraps a plain lambda as a CancelHandler. toString shows the lambda's class name and an
        // address for debugging.
        override operator fun invoke(cause: Throwable?) = handler(cause)
        override fun toString() = "CancelHandler.UserSupplied[${handler.classSimpleName}@$hexAddress]"
    }
}
