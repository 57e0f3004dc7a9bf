package com.velvonex.usercenter.exception;

/**
 * Unchecked, so methods that throw it need not declare it.
 */
public class UserCenterException extends RuntimeException {
    static final long serialVersionUID = 1L;

    /**
     * Constructs a new UserCenterException.
     */
    public UserCenterException() {
    }

    /**
     * Constructs a new UserCenterException.
     *
     * @param message the detail message of the exception
     */
    public UserCenterException(String message) {
        super(message);
    }

    /**
     * Constructs a new UserCenterException.
     *
     * @param format the format of detail message. Should be accepted by
     *     {@link String#format(String, Object...)}
     * @param args   the argument for format string
     */
    public UserCenterException(String format, Object... args) {
        // The arguments must match the format as String.format requires, or building the exception
        // itself throws.
        this(String.format(format, args));
    }

    /**
     * Constructs a new UserCenterException.
     *
     * @param message the detail message of the exception
     * @param cause   the cause
     */
    public UserCenterException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new UserCenterException.
     *
     * @param cause the cause
     */
    public UserCenterException(Throwable cause) {
        super(cause);
    }

    @Override
    public String toString() {
        // Returns only the message, without the class name, so it is null for the no-argument
        // constructor.
        return getMessage();
    }
}
