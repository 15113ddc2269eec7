package com.tellerix.model;

/** The payload of answers that carry nothing. */
public class Empty {
}
