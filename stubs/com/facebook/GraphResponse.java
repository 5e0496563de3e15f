// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the answer to a Graph request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final String graphPath;
    private final JSONObject jsonObject;

    GraphResponse(String graphPath, JSONObject jsonObject) {
        this.graphPath = graphPath;
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "GraphResponse{graphPath=" + graphPath + ", json=" + jsonObject + "}";
    }
}
