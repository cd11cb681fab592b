/*
 * Maps module and settings ids to file locations under a root folder, supplies default XML bodies
 * for new modules and settings, and splits ids of the form release*name or link@name. The id-based
 * path builders strip the prefix with removeReleaseId first, so "r1*mod" and "mod" resolve to the
 * same file, e.g. settings/settings_mod.xml.
 */
package com.sysazo.config.core.utils;

import com.sysazo.config.utils.DOMUtils;

import java.io.File;

public class XmlModelUtils {

    /**
     * Cuts the raw text from the first "<moduleInfo" through the end of the first "</moduleInfo>",
     * with no XML parsing.
     */
    public static String getModuleInfoConfigPart(String content){
        int start=content.indexOf("<moduleInfo");
        int end=content.indexOf("</moduleInfo>");
        return content.substring(start, end+"</moduleInfo>".length());
    }

    public static File getDirFolder(File root, String type, String id){
        return new File(root,"dirs/"+type+"/"+removeReleaseId(id)+"/");
    }

    /**
     * A null or empty subfolder places the file directly under documents.
     */
    public static File getStandaloneFileDestination(File root, String subfolder, String name){
        if (subfolder==null||subfolder.equals("")){
            return new File(root,"documents/"+name);
        }else {
            return new File(root, "documents/" + subfolder+"/" + name);
        }
    }

    public static File getModuleFile(File root,  String id){
        return new File(root, "configs/config_"+removeReleaseId(id)+".xml");
    }

    public static File getSettingsFile(File root,  String id){
        return new File(root, "settings/settings_"+removeReleaseId(id)+".xml");
    }

    public static File getModuleFileInHub(File root, String id){
        return new File(root, "configs/"+removeReleaseId(id)+".xml");
    }

    public static File getSettingsFileInHub(File root, String id){
        return new File(root, "settings/"+removeReleaseId(id)+".xml");
    }

    public static String getDefaultModuleFileContent(String id){
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<config>\n" +
                "    <moduleInfo type=\"singleton\">\n" +
                "        <shortDescription>"+ DOMUtils.stringToEntity(id) +"</shortDescription>\n" +
                "        <description></description>\n" +
                "    </moduleInfo>\n" +
                "</config>";
    }

    public static String getDefaultSettingsContent(){
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<settings>\n" +
                "</settings>";
    }


    /**
     * '*' is checked before '@', so "r1*mod" gives "mod", "lnk@mod" gives "mod", and "r1*a@b"
     * gives "a@b". Only the second split part is returned, so "a*b*c" gives "b".
     */
    public static String removeReleaseId(String id){
        if (id.contains("*")){
            return id.split("\\*")[1];
        }else{
            if (id.contains("@")){
                return id.split("@")[1];
            }else {
                return id;
            }
        }
    }

    /**
     * Strips only a link prefix: "lnk@mod" gives "mod", while "r1*mod" is returned unchanged.
     */
    public static String removeLinkFromName(String id){
        if (id.contains("@")){
            return id.split("@")[1];
        }else {
            return id;
        }
    }

    /**
     * An explicit knownReleaseId wins. Otherwise the part before the first '*' is returned, e.g.
     * "r1*mod" gives "r1", and ids without '*' give null.
     */
    public static String getReleaseId(String id, String knownReleaseId){
        if (knownReleaseId!=null){
            return knownReleaseId;
        }else {
            if (id.contains("*")){
                return id.split("\\*")[0];
            }else {
                return null;
            }
        }
    }

}
