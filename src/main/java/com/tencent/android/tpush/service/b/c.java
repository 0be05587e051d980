/*
 * Runnable that, when run, calls a.a with its owner's d, b and c fields.
 */
package com.tencent.android.tpush.service.b;

class c
  implements Runnable
{
  final b owner;

  c(b owner)
  {
    this.owner = owner;
  }

  @Override
  public void run()
  {
    a.a(this.owner.d, this.owner.b, this.owner.c);
  }
}
