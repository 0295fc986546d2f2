/*
 * Static lists of download entries and models, plus a string-keyed map of download entries, shared
 * by every caller in the process.
 */
package app.util;

import com.obsanex.shinecloudapp.entity.FileDown;
import com.obsanex.shinecloudapp.entity.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadCache {
    public static List<FileDown> files = new ArrayList<>();
    public static List<Model> models = new ArrayList<>();

    public static Map<String, FileDown> fileMap = new HashMap<>();

}
