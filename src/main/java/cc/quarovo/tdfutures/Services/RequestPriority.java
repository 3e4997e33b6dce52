package cc.quarovo.tdfutures.Services;

  /* The Request Priority of a Service Request
   *
   */
enum RequestPriority {
    Least,
    Normal,
    High
}
