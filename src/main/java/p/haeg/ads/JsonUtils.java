package p.haeg.ads;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * The keys of the object, copied so that the caller may change the object while it iterates.
     */
    @NonNull
    public static List<Object> getKeys(@NonNull JSONObject json) {
        // An object with no keys gives an empty list.
        List<Object> keys = new ArrayList<>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        return keys;
    }
}
