package com.calbedor.club.model;

import java.io.Serializable;

/**
 * Base of the app's serializable records.
 */
public class BaseEntity implements Serializable {
}
