package plobalapps.android.baselib.model;

/**
 * A failed request's answer: the message to show (response) and the error code that the server
 * gave (such as TAKEN, INVALID, UNIDENTIFIED_CUSTOMER).
 */
public class ResponseModel {

    private String response;
    private String responseCodeString;

    public ResponseModel() {
    }

    public String getResponse() {
        return response;
    }

    public String getResponseCodeString() {
        return responseCodeString;
    }
}
