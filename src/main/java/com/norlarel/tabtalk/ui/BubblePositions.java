/*
 * Position names for message bubbles, in slots 1 to 6; slot 0 is blank.
 */
package com.norlarel.tabtalk.ui;

public interface BubblePositions {
   String[] positionNames = new String[]{"", "left_upper", "left_middle", "left_lower", "right_upper", "right_middle", "right_lower"};
}
