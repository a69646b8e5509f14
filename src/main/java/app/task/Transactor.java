package app.task;

/**
 * Runs a unit of work and returns its result.
 */
public interface Transactor
{
    /**
     * Unit of work run by transact, whose result is handed back unchanged.
     */
    interface Work<T>
    {
        T call();
    }

    /**
     * Runs the given work.
     *
     * @param call the work to be performed
     * @return the result of the work
     */
    <T> T transact(Work<T> call);
}
