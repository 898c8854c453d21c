// Stand-in for the maker's data-class compiler plugin base (not served by a registry): an empty
// open class that the Room entities extend.
package com.facebook.kotlin.compilerplugins.dataclassgenerate.superclass;

public class DataClassSuper {}
