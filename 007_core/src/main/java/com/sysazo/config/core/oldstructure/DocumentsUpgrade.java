/*
 * Command-line migration that moves each document folder holding a document.xml into a new layout.
 * For each such subfolder of the source directory, it registers a record named after the folder in
 * the XML item storage. It then prints a DOCUMENT line with the returned id and copies the folder
 * into a destination folder named by that id. Finally it empties and deletes the source folder.
 */
package com.sysazo.config.core.oldstructure;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.core.xmlstorage.XmlFileConfigItemsStorage;
import com.sysazo.config.utils.FileUtils;

import java.io.File;

public class DocumentsUpgrade {

    public static void main(String[] args) throws Exception {
        File root = new File("/Users/developer/projects/lb/hie-engine/hieengine_config/src/com/sysazo/config/modules/documents");
        File dest = new File("/Users/developer/projects/lb/hie-engine/hieengine_config/src/com/sysazo/config/modules/dirs/document");
        XmlFileConfigItemsStorage storage = new XmlFileConfigItemsStorage(new File("/Users/developer/projects/lb/hie-engine/hieengine_config/src/com/sysazo/config/modules"));

        for (File f : root.listFiles()) {
            if (f.isDirectory() && containsDocumentXml(f)) {
                ConfigItemRecord item = new ConfigItemRecord();
                item.setName(f.getName());
                // The id returned by the storage names both the printed entry and the destination
                // folder, so the two stay matched.
                String id = storage.addInternal(item);
                System.out.println("<DOCUMENT name=\"" + f.getName() + "\" id=\"" + id + "\" type=\"document\" date=\"07/17/2019 14:00\"/>");
                File destDir = new File(dest, id);
                destDir.mkdir();
                FileUtils.copyDirDeep(f.getAbsolutePath(), destDir.getAbsolutePath());
                // Deletion comes only after the copy; if the copy throws, main stops before the
                // source folder is touched.
                FileUtils.deleteDirContent(f);
                f.delete();
            }
        }

    }

    /**
     * Only a regular file named exactly document.xml directly inside the folder counts; subfolders
     * are not searched.
     */
    private static boolean containsDocumentXml(File dir) {
        for (File f : dir.listFiles()) {
            if (f.isFile() && f.getName().equals("document.xml")) {
                return true;
            }
        }
        return false;
    }
}
