/*
 * Login parameters with no channel-specific extras; addExtraParams returns the given map
 * unchanged.
 */
package tortatix.sdk.common.jaldanix.params;

import com.tortatix.sdk.core.param.BaseLoginParams;

import java.util.HashMap;

public class CommonLoginParams extends BaseLoginParams {

    @Override
    public HashMap<String, String> addExtraParams(HashMap<String, String> params) {
        return params;
    }
}
