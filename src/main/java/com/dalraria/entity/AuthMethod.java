package com.dalraria.entity;

/**
 * The second-factor method of an authentication step.
 */
public class AuthMethod {
}
