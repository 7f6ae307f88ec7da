/*
 * Concrete DemoCode type; DemoCode_P.equals accepts only this class.
 */
package com.dormelio.demo.po;

public class DemoCode extends DemoCode_P {
	
}
