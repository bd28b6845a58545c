// Stand-in for mail delivery (Parse Server email adapter): logs each mail instead of sending it.
module.exports = {
  sendMail: async (mail) => console.log('[mail-adapter] to=%s subject=%s\n%s', mail.to, mail.subject, mail.text),
};
