// Stand-in for the workflow platform: a component's category.
package com.valdador.pwfl.component;

public interface Category {

	String getName();
}
