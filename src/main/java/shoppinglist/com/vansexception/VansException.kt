package shoppinglist.com.vansexception

/**
 * A failure of the app's own storage, with a message that can be shown to the user as it is.
 */
class VansException(message: String?, cause: Throwable? = null) : Exception(message, cause)
