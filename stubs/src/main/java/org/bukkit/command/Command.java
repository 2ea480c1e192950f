// Stand-in for the Paper API (no registry reached here serves it): the command being run, as handed
// to executors. The plug-in reads nothing from it.
package org.bukkit.command;

public abstract class Command {
}
