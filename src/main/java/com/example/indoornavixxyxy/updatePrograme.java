/*
 * Declares an empty class with no fields or methods.
 */
package com.example.indoornavixxyxy;

public class updatePrograme {

}
