/*
 * Reads a semicolon-separated matrix from a file and prints Java source text for a nested switch
 * that returns true for allowed combinations. The header row holds the where values, the first
 * column of each later row holds the what value, and each non-empty cell marks that pair as linked
 * if it contains L and normal if it contains N. generateRule collects the cells into rules grouped
 * by where, then getNormalRules and getLinkedRules split each group into the NORMAL and LINKED
 * branches of the printed code.
 */
package com.sysazo.config.core.utils;

import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CsvMatrixToConsistencyRuleGenerator
{
    public static void main(String[] args) throws Exception
    {
        // The input path is resolved against the working directory.
        new CsvMatrixToConsistencyRuleGenerator().generateRule(new File("./core/src/com/sysazo/config/core/configuratormodel/configurator.csv"));
    }
    
    public void generateRule(File file) throws Exception
    {
        String s= new String(FileUtils.loadFileToBytes(file) , "UTF-8");
        // Lines are split on newline only; the trim on each field removes any trailing carriage
        // return.
        String[] lines = s.split("\n");
        String[] firstLine = lines[0].split(";");
        
        Map<String, List<Rule>> rules = new HashMap<>();
        
        // Row 0 is the header and column 0 is the what label, so both loops start at 1.
        for (int y=1; y<lines.length; y++)
        {
            String[] fields = lines[y].split(";");
            
            for (int x=1; x< fields.length; x++)
            {
                String value = fields[x].trim();
                if(value.equals(""))
                    continue;
                
                // Example: header ;A;B and row X;LN;N give a rule with what X, where A, linked and
                // normal, and a second with what X, where B, normal only.
                Rule rule = new Rule();
                rule.what = fields[0].trim();
                rule.where = firstLine[x].trim();
                // A cell with neither L nor N still creates a rule, but it appears in neither
                // printed branch.
                rule.linked = value.contains("L");
                rule.normal = value.contains("N");
                
                if (rules.containsKey(rule.where)) {
                    rules.get(rule.where).add(rule);
                } else {
                    List<Rule> newR = new ArrayList<>();
                    newR.add(rule);
                    rules.put(rule.where, newR);
                }
            }
        }
        
        StringBuffer buffer= new StringBuffer();
        buffer.append("switch ( where ) {\n");
        
        // HashMap iteration leaves the order of the where cases in the output unspecified.
        for (Map.Entry<String, List<Rule>> entry : rules.entrySet())
        {
            buffer.append("   case "+entry.getKey()+":\n");
            buffer.append("switch ( how ) {\n");

            List<Rule> normalRules = getNormalRules(entry.getValue());
            // Each branch is printed only when it has at least one what value.
            if (normalRules.size()>0) {
                buffer.append("                     case NORMAL:\n"
                        + "                        switch (what) {\n");
                for (Rule rule : normalRules){
                    buffer.append("   case "+rule.what+":\n");
                }
                buffer.append("        return true;\n"
                        + "                        }\n"
                        + "                        break;\n");
             

            }
            List<Rule> linkedRules = getLinkedRules(entry.getValue());
            if (linkedRules.size()>0) {
                buffer.append("        case LINKED:\n" +
                    "switch (what) {   \n");
                for (Rule rule : linkedRules){
                    buffer.append("   case "+rule.what+":\n");
                }
                buffer.append("return true;\n"
                        + "                        }\n"
                        + "                        break;\n");             
            }
            buffer.append("}\nbreak;\n");
        }        
        
        // Closes the outer switch; any combination not listed reaches return false.
        buffer.append("        }\n        \n        return false;");                
                
        System.out.println(buffer.toString());

    }

    private List<Rule> getLinkedRules(List<Rule> value)
    {
        List<Rule> ret = new ArrayList<>();
        for (Rule rule : value) {
            if (rule.linked){
                ret.add(rule);
            }
        }
        return ret;
    }

    private List<Rule> getNormalRules(List<Rule> value)
    {
        List<Rule> ret = new ArrayList<>();
        for (Rule rule : value) {
            if (rule.normal){
                ret.add(rule);
            }
        }
        return ret;
    }
    
    private class Rule{
        public String what;
        public String where;
        public boolean linked;
        public boolean normal;
        
    }

}
