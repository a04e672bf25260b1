package start;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start: mvn -q test -Dtest=start.StartProgram -Dcall=METHOD [-Dargs=JSON]. Starts MainActivity,
 * sends the one call, prints the reply and every event until the task ends. Skipped when no call is given.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    @Test
    public void start() throws Exception {
        String method = System.getProperty("call");
        Assume.assumeTrue("no -Dcall given", method != null && !method.isEmpty());
        String args = System.getProperty("args");
        DartSide dart = new DartSide();
        dart.listen(event -> System.out.println("event: " + event));
        DartSide.Reply reply = dart.call(method, args == null || args.isEmpty() ? null : toJava(new JSONTokener(args).nextValue()));
        System.out.println("reply: " + reply);
        if ("startPhotoProcess".equals(method) && "success".equals(reply.kind)
                && dart.awaitEnd(reply.value, 150_000) == null) {
            System.out.println("no end event within 150 s");
        }
        dart.activity.destroy();
    }

    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
