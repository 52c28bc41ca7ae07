// Stand-in for the EvriRia ad server's config call: no server and no network here. The site's
// config is read from <siteId>.json in the folder named by the system property evriria.config.dir;
// null when there is none, as when the server can't be reached.
package com.evriria.sdk;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

public class EvriRiaSettings {
    public static JSONObject readConfig(String siteId) throws Exception {
        String dir = System.getProperty("evriria.config.dir");
        if (dir == null) {
            return null;
        }
        File file = new File(dir, siteId + ".json");
        if (!file.isFile()) {
            return null;
        }
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
