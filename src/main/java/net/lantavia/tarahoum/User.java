package net.lantavia.tarahoum;

/**
 * The signed-in user. The screens that hold one keep the user's data in the login preferences.
 */
public class User {
}
