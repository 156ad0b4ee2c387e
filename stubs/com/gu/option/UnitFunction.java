// Stand-in for the option library that the folder chooser (dirchooser 3.2) calls.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
