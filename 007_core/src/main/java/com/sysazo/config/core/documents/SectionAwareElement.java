/*
 * Implemented by elements that distributeLevels numbers by assigning a level and a prefix.
 */
package com.sysazo.config.core.documents;

public interface SectionAwareElement
{
    String getName();
    String getPrefix();
    void setPrefix(String prefix);
    void setGivenLevel(int level);
}
