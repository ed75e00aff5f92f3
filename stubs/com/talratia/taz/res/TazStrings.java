package com.talratia.taz.res;

/**
 * Stand-in for the TAS library's hidden strings (tag, preference names and keys, ABI and library
 * names, messages). The library keeps their text from a reader, so, as DiagnosticMessage does, each
 * constant here is blank.
 */
public enum TazStrings {
  tag_taz, taz_service_prefs_file, taz_id_suppress_logs, taz_id_run_service, taz_id_job_interval,
  taz_id_called_from_tas, arch_armeabi, arch_mips, arch_mips64, device_arch_not_supported,
  err_load_necessary_libraries, wrong_context, wrong_client_info, taz_init_problem,
  libname_c_pp_shared, libname_taz_full, libname_crypto, libname_ssl, libname_cares, libname_taz,
  err_load_native_code_lib, lib_use_native, lib_use_full;

  public String get() {
    return "";
  }
}
