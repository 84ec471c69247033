/* Stand-in for the Android Image Slider library (com.smarteist:autoimageslider), which no
 * registry serves: the indicator styles the app asks for. */
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    DROP, SLIDE
}
