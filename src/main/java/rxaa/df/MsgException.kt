package rxaa.df

/** An exception whose message is meant for the user, or a control-flow signal caught by the caller. */
open class MsgException(message: String) : Exception(message)
