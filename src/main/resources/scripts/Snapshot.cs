// Rule Snapshot (read when first called): the console's "snapshot [getOrder]", which the web
// console (web app beans) reads over the console port. Its sections are listed in snapshot.properties.
Snapshot = util.Snapshot();
