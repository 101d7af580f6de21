/*
 * Mutable data holder whose terminator defaults to the NUL character and enabled to false.
 */
package model;

import java.util.List;

public class Record {

    public char terminator = '\0';
    public String name;
    public List items;
    public boolean enabled = false;

}
