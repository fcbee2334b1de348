// Stand-in for the number picker library (com.travijuu.numberpicker.library), which is not
// served here. A replacement: the listener told of each value change.
package com.travijuu.numberpicker.library;

public class Interface {

    public interface ValueChangedListener {
        void valueChanged(int value, Enums.ActionEnum action);
    }
}
