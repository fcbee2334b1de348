// Stand-in for the number picker library (com.travijuu.numberpicker.library), which is not
// served here. A replacement: how a value change came about.
package com.travijuu.numberpicker.library;

public class Enums {

    public enum ActionEnum {
        INCREMENT, DECREMENT
    }
}
