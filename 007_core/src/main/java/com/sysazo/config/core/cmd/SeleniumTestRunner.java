/*
 * Runs ExternalTestsRunner once for each name in a fixed scenario list, in order. Each run gets
 * the same hub, release, customisation and output arguments. The scenario name is appended to the
 * "model/testing/selenium/@" path, and the tokens after "--" form a java command line that
 * ExternalTestsRunner splits off as its external command.
 */
package com.sysazo.config.core.cmd;

import java.util.ArrayList;
import java.util.List;

public class SeleniumTestRunner {

    /**
     * Filled by createScenarioList; calling that method twice would add every name again, so each
     * scenario would run twice.
     */
    List<String> scenarioList = new ArrayList<>();

    public static void main (String[] args){

        SeleniumTestRunner seleniumTestRunner = new SeleniumTestRunner();

        seleniumTestRunner.createScenarioList();

        seleniumTestRunner.runScenarios();
    }
     /**
     * list of selected selenium scenarios
      */
    private List<String> getScenarioList() {
        return this.scenarioList;
    }

     /**
     * Create list of selected selenium scenarios
     */
    private void createScenarioList() {
        scenarioList.add("AggView_Matrix_View_categories_duplicates");
        scenarioList.add("AggView_Manual_Test_Result_Sets_Orders");
        scenarioList.add("AggView_Results_Filter");
        scenarioList.add("AggView_Manual_Test_Summary_and_Details_Views");
        scenarioList.add("AggView Tabbed Sections");
        scenarioList.add("AggView_Table_View_Filter");
        scenarioList.add("AggView_Manual_Test_Window_Resize");
        scenarioList.add("Disable_link_from_external_partner");
        scenarioList.add("Filter_Encounters");
        scenarioList.add("Filter_Results");
        scenarioList.add("Filter_Search_String");
        scenarioList.add("Filter_Sources");
        scenarioList.add("Summary Section New");
        scenarioList.add("Time_Range_Test");
    }

    /**
     * Create a list with a single selenium scenario
     */
    private void createLimitedScenarioList() {
        scenarioList.add("Disable_link_from_external_partner");
    }

     /**
     * run all selected selenium scenarios
     */
    private void runScenarios() {

        // Each scenario gets a fresh ExternalTestsRunner, so the external command parsed from one
        // run's arguments does not carry over to the next.
        for (String scenario : this.getScenarioList() ) {

            ExternalTestsRunner scenariosRunner = new ExternalTestsRunner();

            scenariosRunner.run(new String [] {
                    "-H", "https://localhost:9090/",
                    "-U", "admin",
                    "-P", "<hub-password>",
                    "-R", "./temp",
                    "-J", "c:/OpenJDK/jdk-11.0.2/bin",
                    "-c", "core/config/customisations/autobuild_mpi2.xml",
                    "-verbose",
                    "Releases/2020.4.0",
                    "model/testing/selenium/@" + scenario,
                    "-write-context",
                    "--",
                    "c:/OpenJDK/jdk-11.0.2/bin/java",
                    "-cp",
                    "c:/Sysazo/hie-selenium/out/artifacts/hie_selenium_jar/hie-selenium.jar",
                    "com.lightbeam.core.Run"
            });

            // Printed once run returns without throwing.
            System.out.println(scenario + " successfully completed!");
        }
    }
}
