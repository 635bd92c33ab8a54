package appmain;

/**
 * Process exit codes: the ordinal is the code, so success exits 0.
 */
enum ExitCode
{
   /**
    * Order is the contract: inserting a constant renumbers every later exit code.
    */
   success,
   runLock,
   requestFail,
   partnerFail,
   propertiesFail,
   unknownError,
   restarting,
   updateCancel,
   updateFail
}
