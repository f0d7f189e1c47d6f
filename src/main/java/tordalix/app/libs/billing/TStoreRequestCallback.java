/*
 * Receives the store's purchase response and parses its JSON body into a Response. When the result
 * code matches the accepted value, it forwards the transaction id and receipt to the server for
 * verification, together with the activity's extra parameters and the app id. Errors and rejected
 * or unparseable responses are only logged.
 */
package tordalix.app.libs.billing;

import android.util.Log;

import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin.RequestCallback;
import com.skplanet.dodo.IapResponse;

import tordalix.app.libs.App;
import tordalix.app.libs.http.MultipartRequest;

/**
 * 
 * 구매요청 결과 받는 Callback
 * 
 */
final class TStoreRequestCallback implements RequestCallback {
	final BillingActivity manager;
    
	TStoreRequestCallback(BillingActivity billingActivity) {
		this.manager = billingActivity;
	}
	
    @Override
    public void onError(String identifier, String code, String msg) {
        Log.e("HandaIabManager", "onError() identifier:" + identifier + " code:" + code + " msg:" + msg);
    }
    
    @Override
    public void onResponse(IapResponse response) {
    	// A null response and an empty body both fall through to the same "response data is null"
    	// log message.
    	if ((response != null) && (response.getContentLength() > 0l)) {
            Response resultData = ConverterFactory.getConverter().fromJson(response.getContentToString());
            if (resultData == null) {
                Log.e("HandaIabManager", "onResponse() invalid response data");
            }
            else {
            	StringBuffer buffer = new StringBuffer();
                buffer.append("onResponse() \n");
                buffer.append("From:" + response.getContentToString()).append("\n");
                buffer.append("To:" + resultData.toString());
                Log.d("HandaIabManager", buffer.toString());

                // Any code other than "0000" stops here, so no verification request is sent.
                if (!resultData.result.code.equals("0000")) {
                    Log.e("HandaIabManager", "Failed to request to purchase a item");
                } else {
                	MultipartRequest request = new MultipartRequest(this.manager);
                	for (String key : this.manager.extraParams.keySet()) {
                		request.addParam(key, this.manager.extraParams.get(key));
    		    	}
    		    	// The cast requires the application object to be an App; any other Application
    		    	// class throws here.
    		    	request.addParam("appid", ((App) this.manager.getApplicationContext()).getSettings().appId());
    		    	request.addParam("txid", resultData.result.txid);
    		    	request.addParam("signdata", resultData.result.receipt);
    		    	// A new handler is created for each request and carries this callback and the
    		    	// parsed store response to the reply.
    		    	request.setSuccessHandler(new VerifyResponseHandler(this, resultData));
    		    	request.invoke("tstore.inapp.pay.verify");
                }
            }
        }
        else {
            Log.e("HandaIabManager", "onResponse() response data is null");
        }
    }
}
