package de.welvenor.enactment.message.scripting;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * One named piece of script code. Libraries run before the script in the same scope and give no
 * result.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "name", "type", "code" })
public class Script {

    /** Kind of a script. */
    @XmlEnum
    public enum Type {
        SCRIPT,
        LIBRARY
    }

    private String name;

    private String code;

    private Type type;

    public Script() {
    }

    public Script(String name, String code, Type type) {
        this.name = name;
        this.code = code;
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public Type getType() {
        return this.type;
    }

    @Override
    public String toString() {
        return this.type + " " + this.name;
    }
}
