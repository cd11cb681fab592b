package com.sysazo.config.api.assets;

import com.sysazo.config.api.exception.UserErrorException;

import io.pebbletemplates.pebble.PebbleEngine;
import io.pebbletemplates.pebble.error.RootAttributeNotFoundException;
import io.pebbletemplates.pebble.loader.ClasspathLoader;
import io.pebbletemplates.pebble.loader.Loader;
import io.pebbletemplates.pebble.loader.StringLoader;
import io.pebbletemplates.pebble.template.PebbleTemplate;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PebbleTemplateUtils {
    private static final String ERROR_PREFIX = "Root attribute [";
    private static final Logger log = LoggerFactory.getLogger(PebbleTemplateUtils.class);

    /**
     * @param loaderPrefix location where to look for template
     * @param file the template file itself, using slash separators
     * @param data a dictionary of key-values for template data
     * @return the final template as a string
     * @throws IOException if any error occurs
     */
    public static String renderTemplate(final String loaderPrefix, final String file, final Map<String, Object> data, boolean strictVariableUsage) throws IOException, UserErrorException {
        final ClasspathLoader loader = new ClasspathLoader();
        loader.setPrefix(loaderPrefix);
        return renderInternallyWithoutEscaping(file, data, loader, strictVariableUsage, file);
    }

    /**
     * @param file the template file itself, using slash separators
     * @param data a dictionary of key-values for template data
     * @return the final template as a string
     * @throws IOException if any error occurs
     */
    public static String renderTemplate(final String file, final Map<String, Object> data, boolean strictVariableUsage) throws IOException, UserErrorException {
        return renderTemplate("com/sysazo/config/api/assets/", file, data, strictVariableUsage);
    }

    public static String renderFromString(final String string, final Map<String, Object> data, boolean strictVariableUsage, String fileNameForException) throws IOException, UserErrorException {
        final StringLoader loader = new StringLoader();
        return renderInternallyWithoutEscaping(string, data, loader, strictVariableUsage, fileNameForException);
    }

    /**
     * Auto-escaping is off, so values are inserted verbatim. With strict variables on, a missing
     * root variable becomes a UserErrorException naming the variable and fileName.
     */
    private static String renderInternallyWithoutEscaping(final String file, final Map<String, Object> data, final Loader<?> loader, boolean strictVariables, String fileName) throws IOException, UserErrorException {
        final PebbleEngine engine = new PebbleEngine.Builder().loader(loader).autoEscaping(false).strictVariables(strictVariables).build();
        final PebbleTemplate template = engine.getTemplate(file);
        Writer writer = new StringWriter();
        try {
            template.evaluate(writer, data);
        } catch (RootAttributeNotFoundException e) {
            String message = e.getMessage();
            // Only messages in the form "Root attribute [name]" are converted; anything else is
            // rethrown unchanged.
            if (!message.contains(ERROR_PREFIX)) {
                throw e;
            }

            int start = message.indexOf(ERROR_PREFIX);
            int openBracket = start + ERROR_PREFIX.length();
            // For "Root attribute [foo] ...", openBracket points just past "[" and the substring
            // up to "]" is "foo".
            int closeBracket = message.indexOf("]", openBracket);
            if (closeBracket == -1) {
                throw e;
            }
            log.debug("error while rendering template", e);
            String variableName = message.substring(openBracket, closeBracket);
            throw new UserErrorException("Could not find value for variable {{" + variableName + "}} in " + fileName);
        }
        return writer.toString();
    }
}
