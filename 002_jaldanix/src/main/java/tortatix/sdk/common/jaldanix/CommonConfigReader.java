/*
 * Turns the channel's init JSON into the parameter map the core config reader expects.
 * readChannelInitParams copies the four keys named by the constants into Param objects under the
 * same keys, and CommonSDK later reads these entries back by the same constants.
 */
package tortatix.sdk.common.jaldanix;

import android.content.Context;

import com.tortatix.sdk.core.config.ConfigReader;
import com.tortatix.sdk.core.param.Param;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonConfigReader extends ConfigReader {
    public static final String CHANNEL_CLIENT_ID = "clientId";
    public static final String CHANNEL_CLIENT_SECRET = "clientSecret";
    public static final String CHANNEL_CHANNEL_ID = "channelId";
    public static final String CHANNEL_ORIENTATION = "orientation";

    @Override
    protected HashMap<String, Param> readChannelInitParams(JSONObject initJson) throws JSONException {
        // Each value is read with getString, so a missing key throws JSONException and no partial
        // map is returned; orientation is stored as the string found in the JSON.
        HashMap<String, Param> initParams = new HashMap<String, Param>();
        initParams.put(CHANNEL_CLIENT_ID,new Param(CHANNEL_CLIENT_ID, initJson.getString(CHANNEL_CLIENT_ID),true));
        initParams.put(CHANNEL_CLIENT_SECRET,new Param(CHANNEL_CLIENT_SECRET, initJson.getString(CHANNEL_CLIENT_SECRET),true));
        initParams.put(CHANNEL_CHANNEL_ID,new Param(CHANNEL_CHANNEL_ID, initJson.getString(CHANNEL_CHANNEL_ID),true));
        initParams.put(CHANNEL_ORIENTATION,new Param(CHANNEL_ORIENTATION, initJson.getString(CHANNEL_ORIENTATION),true));
        return initParams;
    }

    public CommonConfigReader(Context context) {
        super(context);
    }
}
