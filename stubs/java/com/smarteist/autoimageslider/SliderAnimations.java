/* Stand-in for the Android Image Slider library (com.smarteist:autoimageslider), which no
 * registry serves: the page transitions the app asks for. */
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    /** The plain sideways slide of a ViewPager. */
    SIMPLETRANSFORMATION
}
