package ecommerce.plobalapps.shopify.api.callbacks;

import ecommerce.plobalapps.shopify.common.ModelFields;
import plobalapps.android.baselib.model.ResponseModel;

/** The callbacks of the data layer's requests. */
public final class ApiCallbacks {
    private ApiCallbacks() {
    }

    /** A request's one result (its type depends on the request), or its failure. */
    public interface ResponseListener {
        void onResponse(Object response);

        void onError(Throwable error);
    }

    /** A typed result, or the failure with the message and code to show. */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailure(Throwable throwable, ResponseModel responseModel);
    }

    /** A ResponseModel for a failure: its message, and the code before ":" if it has one. */
    public static ResponseModel failure(Throwable error) {
        ResponseModel model = new ResponseModel();
        String message = error == null ? "" : String.valueOf(error.getMessage());
        int colon = message.indexOf(": ");
        boolean coded = colon > 0 && message.substring(0, colon).matches("[A-Z_]+");
        ModelFields.set(model, "response", coded ? message.substring(colon + 2) : message);
        ModelFields.set(model, "responseCodeString", coded ? message.substring(0, colon) : "");
        return model;
    }
}
