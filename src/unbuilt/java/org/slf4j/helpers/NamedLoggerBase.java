/*
 * Gives a logger a name and makes it serializable, while leaving every logging call abstract for
 * subclasses to implement. The methods form five level groups, trace, debug, info, warn and error,
 * each with an is...Enabled check and overloads for a plain message, one or two arguments, a
 * varargs array and a Throwable, all repeated with a leading Marker. On deserialization,
 * readResolve swaps the restored object for the logger that LoggerFactory returns for the same
 * name, so the name is the only state that carries across.
 */
package org.slf4j.helpers;

import java.io.ObjectStreamException;
import java.io.Serializable;

import org.slf4j.Marker;

import unnamed.Logger;
import unnamed.LoggerFactory;

public abstract class NamedLoggerBase implements Logger, Serializable {

    /**
     * Fixed stream version id; changing it makes earlier serialized instances fail to deserialize
     * with InvalidClassException.
     */
    public static final long serialVersionUID = 7535258609338176893L;

    /**
     * The name of this <code>Logger</code> instance.
     **/
    public String name;

    /**
     * Return this Logger instance's name.
     *
     * @return Logger name
     */
    @Override
    public String getName() {
        // Returns whatever a subclass stored in name, or null if it was never set.
        return name;
    }

    /**
     * Java serialization calls this after reading an instance and uses the returned object in its
     * place, so other fields of the restored object are dropped.
     */
    public Object readResolve() throws ObjectStreamException {
        return LoggerFactory.getLogger(getName());
    }

    /**
     * Trace level: a level check plus message, one-argument, two-argument, varargs and Throwable
     * overloads.
     */
    abstract public boolean isTraceEnabled();

    abstract public void trace(String msg);

    abstract public void trace(String format, Object param1);

    abstract public void trace(String format, Object param1, Object param2);

    abstract public void trace(String format, Object... argArray);

    abstract public void trace(String msg, Throwable t);

    /**
     * The Marker variants mirror the plain ones with a leading Marker argument, and each has its
     * own enabled check.
     */
    abstract public boolean isTraceEnabled(Marker marker);

    abstract public void trace(Marker marker, String msg);

    abstract public void trace(Marker marker, String format, Object arg);

    abstract public void trace(Marker marker, String format, Object arg1, Object arg2);

    abstract public void trace(Marker marker, String format, Object... argArray);

    abstract public void trace(Marker marker, String msg, Throwable t);

    /**
     * Debug level, with the same overload set as trace.
     */
    abstract public boolean isDebugEnabled();

    abstract public void debug(String msg);

    abstract public void debug(String format, Object arg);

    abstract public void debug(String format, Object arg1, Object arg2);

    abstract public void debug(String format, Object... arg);

    abstract public void debug(String msg, Throwable t);

    abstract public boolean isDebugEnabled(Marker marker);

    abstract public void debug(Marker marker, String msg);

    abstract public void debug(Marker marker, String format, Object arg);

    abstract public void debug(Marker marker, String format, Object arg1, Object arg2);

    abstract public void debug(Marker marker, String format, Object... arguments);

    abstract public void debug(Marker marker, String msg, Throwable t);

    /**
     * Info level, again the same overload set and Marker mirrors.
     */
    abstract public boolean isInfoEnabled();

    @Override
    abstract public void info(String msg);

    abstract public void info(String format, Object arg);

    abstract public void info(String format, Object arg1, Object arg2);

    abstract public void info(String format, Object... argArray);

    abstract public void info(String msg, Throwable t);

    abstract public boolean isInfoEnabled(Marker marker);

    abstract public void info(Marker marker, String msg);

    abstract public void info(Marker marker, String format, Object arg);

    abstract public void info(Marker marker, String format, Object arg1, Object arg2);

    abstract public void info(Marker marker, String format, Object... argArray);

    abstract public void info(Marker marker, String msg, Throwable t);

    /**
     * Warn level, the same set declared in a different order.
     */
    abstract public boolean isWarnEnabled();

    abstract public void warn(String msg);

    /**
     * Declaring the varargs form first does not change dispatch: Java prefers fixed-arity
     * overloads, so warn("x", a) calls warn(String, Object).
     */
    abstract public void warn(String format, Object... argArray);

    abstract public void warn(String format, Object arg);

    abstract public void warn(String format, Object arg1, Object arg2);

    abstract public void warn(String msg, Throwable t);

    abstract public boolean isWarnEnabled(Marker marker);

    abstract public void warn(Marker marker, String msg);

    abstract public void warn(Marker marker, String format, Object arg);

    abstract public void warn(Marker marker, String format, Object arg1, Object arg2);

    abstract public void warn(Marker marker, String format, Object... argArray);

    abstract public void warn(Marker marker, String msg, Throwable t);

    /**
     * Error level, the last group with the same overload set.
     */
    abstract public boolean isErrorEnabled();

    abstract public void error(String msg);

    abstract public void error(String format, Object arg);

    abstract public void error(String format, Object arg1, Object arg2);

    abstract public void error(String format, Object... argArray);

    /**
     * A call error("failed", e) with e a Throwable picks this overload over error(String, Object),
     * because Throwable is the more specific parameter type.
     */
    @Override
    abstract public void error(String msg, Throwable t);

    abstract public boolean isErrorEnabled(Marker marker);

    abstract public void error(Marker marker, String msg);

    abstract public void error(Marker marker, String format, Object arg);

    abstract public void error(Marker marker, String format, Object arg1, Object arg2);

    abstract public void error(Marker marker, String format, Object... argArray);

    /**
     * The Marker form that pairs a message with a Throwable closes the error group.
     */
    abstract public void error(Marker marker, String msg, Throwable t);
}
