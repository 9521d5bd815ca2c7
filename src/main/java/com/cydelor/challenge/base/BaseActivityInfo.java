package com.cydelor.challenge.base;

import java.io.Serializable;

/** Launch parameters of a challenge screen, carried in its intent by ActivityManager. */
public class BaseActivityInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
