package com.sysazo.config.utils.gsp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import groovy.lang.Binding;

import java.util.List;

import org.junit.jupiter.api.Test;

class GspTemplateTest {

    @Test
    void rendersTextExpressionsCodeAndImports() throws Exception {
        String template = "<%@ page import=\"java.time.LocalDate;java.time.Month\" %>"
                + "Hello <%= name %>!\n"
                + "<% for (item in items) { %>- <%= item.toUpperCase() %>\n<% } %>"
                + "Year: <%= LocalDate.of(2024, Month.MARCH, 1).getYear() %>, done.";
        GspTemplate gspTemplate = new GspTemplate(template, getClass().getClassLoader());

        Binding binding = new Binding();
        binding.setVariable("name", "World");
        binding.setVariable("items", List.of("a", "b"));
        assertEquals("Hello World!\n- A\n- B\nYear: 2024, done.", gspTemplate.run(binding));

        // The compiled template runs again with a new binding.
        Binding other = new Binding();
        other.setVariable("name", "again");
        other.setVariable("items", List.of());
        assertEquals("Hello again!\nYear: 2024, done.", gspTemplate.run(other));
    }
}
