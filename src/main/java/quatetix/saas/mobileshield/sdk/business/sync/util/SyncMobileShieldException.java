/*
 * Carries a business error code with an optional message and an optional wrapped exception, all
 * set only through the constructors; the code cannot change once built, while the message and
 * inner exception stay null when the chosen constructor omits them.
 */
package quatetix.saas.mobileshield.sdk.business.sync.util;

/**
 * 业务异常工具类
 */
public class SyncMobileShieldException extends Exception {
    private final String errorCode;
    private String errorMessage;
    /**
     * The wrapped exception is kept in this separate field rather than passed to the superclass,
     * so getCause() returns null and callers must use getInnerException.
     */
    private Exception innerException;
    public SyncMobileShieldException(String errorCode, String errorMessage){
        this.errorCode=errorCode;
        this.errorMessage=errorMessage;
    }

    public SyncMobileShieldException(String errorCode, String errorMessage, Exception exception) {
        this.errorCode=errorCode;
        this.errorMessage=errorMessage;
         this.innerException=exception;
    }
    public SyncMobileShieldException(String errorCode, Exception exception) {
        this.errorCode=errorCode;
        this.innerException=exception;
    }
    public SyncMobileShieldException(String errorCode) {
        this.errorCode=errorCode;
    }
    public String getErrorCode() {
        return errorCode;
    }
    public String getErrorMessage() {
        return errorMessage;
    }
    public Exception getInnerException(){
        return this.innerException;
    }
}
