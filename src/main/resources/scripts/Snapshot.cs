// Rule Snapshot (read when first called): the console's "snapshot [getOrder]", which the web
// console (003_beans) reads over the console port. Its sections are listed in snapshot.properties.
Snapshot = util.Snapshot();
