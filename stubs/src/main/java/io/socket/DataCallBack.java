// Stand-in for the Pomelo client (a private fork no registry serves): receives the reply body to
// one request, or null.
package io.socket;

import org.json.JSONObject;

public interface DataCallBack {
    void responseData(JSONObject message);
}
