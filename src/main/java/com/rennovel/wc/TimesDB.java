package com.rennovel.wc;

/**
 * Type of Widget's field times. Nothing in the project calls a member of it yet, so it holds none.
 */
public class TimesDB{
}
