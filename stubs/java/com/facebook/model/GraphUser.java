// Stand-in for the Facebook SDK (com.facebook.model.GraphUser); not the real library.
package com.facebook.model;

/**
 * The signed-in user as the "me" request answers it. Other fields, such as "email", are read with
 * {@link #getProperty(String)}.
 */
public interface GraphUser {

    public String getId();

    public String getName();

    public String getFirstName();

    public String getLastName();

    public Object getProperty(String propertyName);
}
