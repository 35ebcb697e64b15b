/*
 * Outcome of publishing a message: a success flag and an error text.
 */
package cn.fenrovex.agp.service.model.mq;

public class MessageResult {

    /**
     * 发布是否成功
     */
    private boolean succeed ;

    /**
     * 错误信息
     */
    private String errorMessage ;

    // Getters
    public boolean isSucceed(){return succeed;}

    public String getErrorMessage(){return errorMessage;}

    // Setters
    public void setSucceed(boolean b){succeed = b;}

    public void setErrorMessage(String str){errorMessage = str;}

    // Constructors

    public MessageResult(boolean succeed, String errorMessage) {
        this.succeed = succeed;
        this.errorMessage = errorMessage;
    }

    /**
     * Leaves succeed false and errorMessage null, so an unset result reads as a failure with no
     * message.
     */
    public MessageResult() {

    }
}
