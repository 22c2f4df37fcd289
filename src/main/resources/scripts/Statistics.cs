// Rule Statistics (read when first called): the console's "statistics [reset]", the task scheduler's
// figures and the running threads.
Statistics = util.Statistics();
