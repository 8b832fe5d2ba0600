package host;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;

/** A JavaScript callback that keeps every answer, for the tests. */
public class Answers implements UniJSCallback {
    public final List<JSONObject> list = new ArrayList<>();

    @Override
    public void invoke(Object data) {
        // An answer that is not a JSONObject throws ClassCastException here.
        list.add((JSONObject) data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        // Kept-alive answers are stored too, so init collects every connection change.
        invoke(data);
    }

    public JSONObject last() {
        // Throws IndexOutOfBoundsException when nothing has answered yet.
        return list.get(list.size() - 1);
    }

    /** The ad modules' answers, by their eventType. */
    public List<String> events() {
        List<String> events = new ArrayList<>();
        for (JSONObject answer : list) {
            events.add(answer.getString("eventType"));
        }
        return events;
    }
}
