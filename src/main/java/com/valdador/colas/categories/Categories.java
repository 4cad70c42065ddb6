/*
 * Enum constants hold message keys, not display text. getName resolves each key through one
 * Translator for the enum class, which is fetched on first use and cached in a static field shared
 * by all constants.
 */
package com.valdador.colas.categories;

import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.translation.Translators;

/**
 * Categories of actions.
 */
public enum Categories implements Category {

    APPEARANCE("categories.appearance"),
    GENERAL("categories.general"),
    COMMENTS("categories.comments"),
    DATABASE("categories.database"),
    DOCUMENTS("categories.documents"),
    USER("categories.user"),
    TABLE("categories.table"),
    CLIENT("categories.client");

    /**
     * Null until the first getName call on any constant, then reused for every later lookup.
     */
    private static Translator translator;
    private String name;

    Categories(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        if (null == translator) {
            translator = Translators.get(Categories.class);
        }

        return translator.getMessage(name);
    }

}
