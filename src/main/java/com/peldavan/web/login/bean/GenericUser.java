package com.peldavan.web.login.bean;

/**
 * A generic user with no extra attributes.
 */
public class GenericUser extends User {

    public GenericUser() {
        super();
    }

    public GenericUser(String empId) {
        super(empId);
    }

    public User newUser() {
        return new GenericUser();
    }

}
